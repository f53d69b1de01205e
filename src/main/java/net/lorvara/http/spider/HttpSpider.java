package net.lorvara.http.spider;

import java.util.function.Consumer;

import net.lorvara.http.spider.file.FileInfo;

import org.springframework.http.HttpHeaders;

/**
 * 爬虫接口
 */
public interface HttpSpider {

    /**
     * 下载一个文件
     * @param url 要下载文件地址
     * @param headers 请求头
     * @return
     * @throws Exception
     */
    FileInfo downloadFile(String url,HttpHeaders headers)throws Exception;

    /**
     * 获取一个html
     * @param url
     * @param headers
     * @param consumer
     * @throws Exception
     */
    void html(String url,HttpHeaders headers,Consumer<String> consumer)throws Exception;
}
