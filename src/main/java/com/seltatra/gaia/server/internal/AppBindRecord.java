package com.seltatra.gaia.server.internal;

import java.util.HashSet;

/**
 * Links a service, one of its bindings and a process, together with the
 * connections made through them.
 */
final class AppBindRecord {

    /**
     * Compared by identity, since ConnectionRecord does not override equals or hashCode.
     */
    final HashSet<ConnectionRecord> connections = new HashSet<>();
    final ServiceRecord service;
    final ServiceRecord.Binding binding;
    final ProcessRecord process;

    AppBindRecord(ServiceRecord service, ServiceRecord.Binding binding,
                  ProcessRecord process) {
        this.service = service;
        this.binding = binding;
        this.process = process;
    }
}
