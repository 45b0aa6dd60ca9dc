/*
 * Carries one dedicated routing job's id, route ends and truck type as plain fields.
 */
package net.valnenia.freightassistant;

/**
 * Holds what the remote service hands over. The client that fills it is not part of this code.
 */
final class ApiClient {
    static final class DedicatedJob {
        String id;
        String origin;
        String destination;
        String truckType;
    }
}
