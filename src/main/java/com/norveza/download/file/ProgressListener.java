package com.norveza.download.file;

/**
 * 下载过程中的回调
 */
public interface ProgressListener {
	
	/**
	 * 下载过程中的回调，每次读取到数据后回调
	 *
	 * @param byteCount 本次读取的字节数
	 */
	void onProgress(int byteCount, byte type);

}
