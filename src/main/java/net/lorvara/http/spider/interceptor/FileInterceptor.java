package net.lorvara.http.spider.interceptor;

/**
 * 下载文件拦截器
 */
public interface FileInterceptor {
    /**
     * 根据文件大小来判断是否允许下载此文件 如果返回true则允许此文件下载 返回false则禁止下载
     * @param size 文件大小
     * @return true代表允许下载  false代表此文件无法下载
     */
    boolean allowDownload(long size);
}
