/*
 * What ObjectPool.release takes back: an object meant to be pooled.
 */
package pooled

interface PoolItem
