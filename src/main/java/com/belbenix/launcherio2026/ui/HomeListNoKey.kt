/*
 * Always yields null for any argument, including null itself.
 */
package com.belbenix.launcherio2026.ui

private object HomeListNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
