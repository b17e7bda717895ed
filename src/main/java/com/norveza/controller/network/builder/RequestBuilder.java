/*
 * Holds a URL and creates GET or POST request objects for it through the nested GetBuilder and
 * PostBuilder. Each factory call returns a new request for the same URL.
 */
package com.norveza.controller.network.builder;

/**
 * 请求建造者，用于构建请求对象
 */
public abstract class RequestBuilder<R extends HttpRequest<R>> {
    protected final String url;

    public RequestBuilder(String url){
        this.url = url;
    }

    public static class GetBuilder extends RequestBuilder<GetRequest> {

        public GetBuilder(String url){
            super(url);
        }

        public GetRequest newGetRequest(){
            return new GetRequest(url);
        }
    }

    public static class PostBuilder extends RequestBuilder<PostRequest> {
        public PostBuilder(String url) {
            super(url);
        }
        public PostRequest newPostRequest(){
            return new PostRequest(url);
        }
    }

}
