/*
 * Shared utility singleton for timed async work, main-thread posting, per-key debounce and
 * throttle, and a short-lived in-memory cache. Network and background lambdas run on fixed pools
 * of 2 and 4 threads. Each run that completes adds its elapsed time to shared atomic counters,
 * which getPerformanceStats reads. Cache entries expire 5 minutes after they are stored. Expired
 * entries are removed on lookup or by optimizeMemory. cleanup shuts the pools down for good,
 * because the executors are vals that are never recreated. After cleanup, further submissions are
 * rejected.
 */
package com.taltelio

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * PerformanceOptimizer provides utilities for optimized async operations,
 * memory management, and performance monitoring.
 */
object PerformanceOptimizer {
    
    // Thread pools for different types of operations
    private val networkExecutor: ExecutorService = Executors.newFixedThreadPool(2)
    private val backgroundExecutor: ExecutorService = Executors.newFixedThreadPool(4)
    private val uiExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    
    // Performance metrics
    private val operationCount = AtomicLong(0)
    /**
     * Only operations that complete update these counters. A failing operation is logged and
     * skipped, so the average covers successful runs only.
     */
    private val totalExecutionTime = AtomicLong(0)
    
    // Memory cache with expiration
    private val memoryCache = mutableMapOf<String, Any>()
    private val cacheTimestamps = mutableMapOf<String, Long>()
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private const val CACHE_EXPIRY_TIME = 5 * 60 * 1000L // 5 minutes
    
    /**
     * Executes a network operation asynchronously with performance monitoring
     */
    fun executeNetworkOperation(operation: () -> Unit): Future<*> {
        // The rethrown exception is captured by the returned Future and surfaces as
        // ExecutionException from get(). critical logs are not gated, so each failure is always
        // logged.
        return networkExecutor.submit {
            val startTime = System.currentTimeMillis()
            try {
                operation()
                val executionTime = System.currentTimeMillis() - startTime
                updatePerformanceMetrics(executionTime)
                LogUtils.performance("NetworkOperation", "Executed in ${executionTime}ms")
            } catch (e: Exception) {
                LogUtils.critical("NetworkOperation", "Network operation failed", e)
                throw e
            }
        }
    }
    
    /**
     * Executes a background operation asynchronously with performance monitoring
     */
    fun executeBackgroundOperation(operation: () -> Unit): Future<*> {
        return backgroundExecutor.submit {
            val startTime = System.currentTimeMillis()
            try {
                operation()
                val executionTime = System.currentTimeMillis() - startTime
                updatePerformanceMetrics(executionTime)
                LogUtils.performance("BackgroundOperation", "Executed in ${executionTime}ms")
            } catch (e: Exception) {
                LogUtils.critical("BackgroundOperation", "Background operation failed", e)
                throw e
            }
        }
    }
    
    /**
     * Executes a UI operation on the main thread
     */
    fun executeOnMainThread(operation: () -> Unit) {
        // On the main thread the operation runs synchronously, before this call returns. From any
        // other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            operation()
        } else {
            Handler(Looper.getMainLooper()).post { operation() }
        }
    }
    
    /**
     * Executes a UI operation on the main thread with delay
     */
    fun executeOnMainThreadDelayed(delayMillis: Long, operation: () -> Unit) {
        // Always posts, even with zero delay on the main thread, so the operation never runs
        // before this call returns.
        Handler(Looper.getMainLooper()).postDelayed({ operation() }, delayMillis)
    }
    
    /**
     * Debounces an operation to prevent excessive calls
     */
    private val debounceHandlers = mutableMapOf<String, Runnable>()
    // One handler posts and removes, since a handler removes only the callbacks it posted.
    private val debounceHandler = Handler(Looper.getMainLooper())
    
    fun debounce(key: String, delayMillis: Long, operation: () -> Unit) {
        // Each call cancels the pending runnable for the key and schedules a new one, so only the
        // last call in a burst runs. Example: with a 300 ms delay, calls at 0 and 200 ms give one
        // run at about 500 ms.
        debounceHandlers[key]?.let { handler ->
            debounceHandler.removeCallbacks(handler)
        }
        
        val newHandler = Runnable {
            operation()
            debounceHandlers.remove(key)
        }
        
        debounceHandlers[key] = newHandler
        debounceHandler.postDelayed(newHandler, delayMillis)
    }
    
    /**
     * Throttles an operation to limit call frequency
     */
    private val throttleTimestamps = mutableMapOf<String, Long>()
    
    fun throttle(key: String, intervalMillis: Long, operation: () -> Unit) {
        val currentTime = System.currentTimeMillis()
        // A missing key reads as 0L, so the first call for a key runs. Later calls inside the
        // interval are dropped, not deferred. Example: with 1000 ms, calls at 0, 400 and 1100 ms
        // run, skip and run.
        val lastExecution = throttleTimestamps[key] ?: 0L
        
        if (currentTime - lastExecution >= intervalMillis) {
            // The timestamp is stored before the operation runs, so a throwing operation still
            // starts a new interval.
            throttleTimestamps[key] = currentTime
            operation()
        }
    }
    
    /**
     * Gets performance statistics
     */
    fun getPerformanceStats(): Map<String, Any> {
        val totalOps = operationCount.get()
        val totalTime = totalExecutionTime.get()
        // Integer division: 3 operations totalling 1000 ms give 333.
        val avgTime = if (totalOps > 0) totalTime / totalOps else 0L
        
        return mapOf(
            "operationCount" to totalOps,
            "totalExecutionTime" to totalTime,
            "averageExecutionTime" to avgTime,
            "cacheSize" to memoryCache.size,
            "threadPools" to "Network: ${Runtime.getRuntime().availableProcessors() * 2}, Background: 1"
        )
    }
    
    /**
     * Memory optimization utilities
     */
    fun <T> getFromCache(key: String): T? {
        // An entry is valid while its age is under 300000 ms. A missing or expired key clears both
        // maps for that key and returns null.
        val cacheTime = cacheTimestamps[key]
        if (cacheTime != null && System.currentTimeMillis() - cacheTime < CACHE_EXPIRY_TIME) {
            @Suppress("UNCHECKED_CAST")
            return memoryCache[key] as? T
        }
        memoryCache.remove(key)
        cacheTimestamps.remove(key)
        return null
    }
    
    fun <T> putInCache(key: String, value: T) {
        memoryCache[key] = value as Any
        // Writing an existing key refreshes its timestamp, starting a new 5-minute life.
        cacheTimestamps[key] = System.currentTimeMillis()
    }
    
    fun clearCache() {
        memoryCache.clear()
        cacheTimestamps.clear()
        LogUtils.info("PerformanceOptimizer", "Cache cleared")
    }
    
    fun optimizeMemory() {
        val currentTime = System.currentTimeMillis()
        // filter builds a copy, so removing from the live maps below is safe. It uses > while
        // getFromCache uses <, so an entry exactly 300000 ms old survives here but not a lookup.
        val expiredKeys = cacheTimestamps.filter { 
            currentTime - it.value > CACHE_EXPIRY_TIME 
        }.keys
        
        expiredKeys.forEach { key ->
            memoryCache.remove(key)
            cacheTimestamps.remove(key)
        }
        
        if (expiredKeys.isNotEmpty()) {
            LogUtils.performance("MemoryOptimizer", "Cleared ${expiredKeys.size} expired cache entries")
        }
    }
    
    /**
     * Private helper methods
     */
    private fun updatePerformanceMetrics(executionTime: Long) {
        operationCount.incrementAndGet()
        totalExecutionTime.addAndGet(executionTime)
    }
    
    /**
     * Cleanup method for proper shutdown
     */
    fun cleanup() {
        try {
            // All pools are shut down first so they drain together. Each then gets up to 5
            // seconds, so the caller may block for about 15 seconds. shutdownNow interrupts
            // running tasks.
            networkExecutor.shutdown()
            backgroundExecutor.shutdown()
            uiExecutor.shutdown()
            
            if (!networkExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                networkExecutor.shutdownNow()
            }
            if (!backgroundExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                backgroundExecutor.shutdownNow()
            }
            if (!uiExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                uiExecutor.shutdownNow()
            }
            
            clearCache()
            // This only empties the map. Runnables already posted on debounceHandler are not
            // removed and still run.
            debounceHandlers.clear()
            throttleTimestamps.clear()
            
            LogUtils.info("PerformanceOptimizer", "Cleanup completed")
        } catch (e: Exception) {
            LogUtils.critical("PerformanceOptimizer", "Cleanup failed", e)
        }
    }
}
