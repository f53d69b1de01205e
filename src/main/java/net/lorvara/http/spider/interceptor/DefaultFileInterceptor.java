/*
 * Default policy that permits every download, whatever its reported size.
 */
package net.lorvara.http.spider.interceptor;

/**
 * 下载文件拦截器
 */
public class DefaultFileInterceptor implements FileInterceptor {
    @Override
    public boolean allowDownload(long fileSize) {
        // The size is never checked, so zero or negative sizes pass too.
        return true;
    }
}
