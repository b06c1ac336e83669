package com.belbenix.launcherio2026.ui

/** Primeira componente do [Pair] ordenada em ordem decrescente. */
class PairFirstDescendingComparator<T> : Comparator<Pair<Long?, T?>> {
    /**
     * Arguments are swapped to sort descending, so a null first ends up last.
     */
    override fun compare(a: Pair<Long?, T?>, b: Pair<Long?, T?>): Int = compareValues(b.first, a.first)
}
