/*
 * Subclasses the AndroidX FileProvider unchanged, so all its file-to-URI behavior is inherited.
 */
package com.fendefen.fastingtime;

import androidx.core.content.FileProvider;

public class ExternalFileProvider extends FileProvider {
}
