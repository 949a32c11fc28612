package com.meta.android.mpg.shared.service;

import android.support.v4.content.FileProvider;

/**
 * Shares downloaded update packages with the installer, under the authority
 * {@code <package>.mpg_download}.
 */
public class MpgDownloadFileProvider extends FileProvider {
}
