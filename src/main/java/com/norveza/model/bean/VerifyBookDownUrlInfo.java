/*
 * Carries the result of checking a book download address: a status code, message, download URL,
 * file size and thread count. threadCount defaults to 1, and no method here changes code or
 * threadCount.
 */
package com.norveza.model.bean;

public class VerifyBookDownUrlInfo {
	
	private int code;
	
	private String message;

    private String downLoadUrl;
    
    private long fileSize;
    
    private int threadCount = 1;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
    
    @Override
	public String toString() {
    	return "VerifyBookDownUrlInfo [code=" + code + ", message=" + message
        		+ ", downLoadUrl=" + downLoadUrl + ", threadCount=" + threadCount + "]";
    }
}
