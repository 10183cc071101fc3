/*
 * Receives one string result, such as loadHoliday's JSON array.
 */
package com.norvomex.cloud;

public interface IListener {
    void onResult(String result);
}
