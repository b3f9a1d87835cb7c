/*
 * Declares a FileProvider subclass with no added members, so it behaves exactly as the androidx
 * FileProvider.
 */
package com.renvonia.sdk.impl;

import androidx.core.content.FileProvider;

public class FreshchatProvider extends FileProvider {
}
