package com.solmera.sdk;

import androidx.core.content.FileProvider;

/**
 * The SDK's own FileProvider, so that its manifest entry does not clash with the game's.
 */
public class SdkFileProvider extends FileProvider {
}
