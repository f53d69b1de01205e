package net.lorvara.http.spider.file;

/**
 * 下载的文件
 */
public record FileInfo(String contentType, byte[] bytes) {
}
