/*
 * A function that ignores its argument and always returns null.
 */
package com.belbenix.launcherio2026.ui

private object HomeLancamentosNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
