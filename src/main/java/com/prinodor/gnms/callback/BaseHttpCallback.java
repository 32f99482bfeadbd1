package com.prinodor.gnms.callback;

/**
 * 类描述：http 请求结果回调。须以带具体类型参数的子类（如匿名类）使用：
 * OkhttpHelper 通过 YZUtils.getGenericsType 读取父类的泛型参数来解析返回数据。
 */
public abstract class BaseHttpCallback<T> {

    public abstract void onSuccess(T t);

    /**
     * e 可能为 null（非 2xx 状态码或解析失败时）
     */
    public abstract void onRequestFailed(Exception e);
}
