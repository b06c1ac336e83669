package com.belbenix.launcherio2026.ui

import com.belbenix.launcherio2026.data.model.DnsServer

/** Ordena servidores DNS por [DnsServer.priority] asc. */
class DnsServerPriorityComparator<T> : Comparator<DnsServer> {
    /**
     * compareValues puts a null priority before every non-null one; equal priorities compare as 0.
     */
    override fun compare(a: DnsServer, b: DnsServer): kotlin.Int = compareValues<kotlin.Int>(a.priority, b.priority)
}
