package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.data.model.DnsServer

/** Ordena servidores DNS por [DnsServer.priority] asc. */
class DnsServerPriorityComparator : Comparator<DnsServer> {
    /**
     * compareValues puts a null priority before every non-null one; equal priorities compare as 0.
     */
    override fun compare(a: DnsServer, b: DnsServer): Int = compareValues(a.priority, b.priority)
}
