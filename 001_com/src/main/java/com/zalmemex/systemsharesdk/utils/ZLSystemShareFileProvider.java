package com.zalmemex.systemsharesdk.utils;

import androidx.core.content.FileProvider;

/**
 * The system share's FileProvider, a class of its own so that its manifest entry (paths
 * xml/zl_system_share_file_paths) stands beside the SDK's other FileProvider.
 */
public class ZLSystemShareFileProvider extends FileProvider {
}
