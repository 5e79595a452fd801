package com.selvinex.sdk.base.plugin;

/**
 * Receiver of an ad module's consent-status result.
 */
public interface IAdVideoListenerResult {
}
