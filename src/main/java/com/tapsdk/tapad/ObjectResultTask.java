/*
 * Binds AbstractTask to an ApiResponse carrying an Object, adding nothing.
 */
package com.tapsdk.tapad;

public final class ObjectResultTask extends AbstractTask<ApiResponse<Object>> {
}
