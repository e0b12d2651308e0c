/*
 * Lazily creates one shared VaultGuard, a CalculatorLockGuard, using double-checked locking on the
 * volatile field so every caller gets the same instance.
 */
package com.seltatra.hider.vault;

import com.seltatra.hider.vault.calculator.CalculatorLockGuard;
import com.seltatra.hider.vault.guard.VaultGuard;

public class VaultProvider  {
    private static volatile VaultGuard instance;

    public static VaultGuard getInstance() {
        if(instance==null){
            synchronized (VaultProvider.class){
                if(instance==null){
                    instance = new CalculatorLockGuard();
                }
            }
        }
        return instance;
    }
}
