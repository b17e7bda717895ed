/*
 * Parses the text response as JSON with Gson into the class given as the subclass's generic type
 * argument, and can forward a Serializable result to a Handler.
 */
package com.norveza.controller.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetLog;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 适配器<br>
 * 将返回的json解析为泛型参数对应的对象
 */
@Deprecated
public abstract class NetRequestTaskAdapter<T> extends NetRequestTask<T> {

    private Class<T> entityClass;

    @SuppressWarnings("unchecked")
    public NetRequestTaskAdapter() {
        super();
        // Reads the type argument from the direct superclass declaration, e.g. class UserTask
        // extends NetRequestTaskAdapter<User> gives User.class; a parameterized argument such as
        // List<User> is not a Class and fails this cast.
        Type type = getClass().getGenericSuperclass();
        entityClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    @Override
    protected T parseData(String resultSrc, final Result<T> result) {
        NetLog.debug("NetRequestTaskAdapter", "url : " + getUrls()[0] + " \n respResult :  "
                + resultSrc);
        Gson json = new Gson();
        T t = null;
        try {
            // 将json解析成对应的对象
            t = json.fromJson(resultSrc, entityClass);
        } catch (JsonSyntaxException ex) {
            // Malformed JSON is logged and yields null, so the Result holds no object and no
            // exception.
            NetLog.error("NetRequestTaskAdapter", ex);
        }
        NetLog.debug("NetRequestTaskAdapter", " t :  " + t);
        return t;
    }

    /**
     * 将 result发送给处理器
     */
    public void sendSerializable(Handler handler, java.io.Serializable obj) {
        if (handler == null) {
            return;
        }
        Message m = handler.obtainMessage();
        // Receivers identify this message by what 100 and read the object from the Bundle under
        // DATA.
        m.what = 100;
        Bundle data = new Bundle();
        data.putSerializable(DATA, obj);
        m.setData(data);
        handler.sendMessage(m);
    }
}
