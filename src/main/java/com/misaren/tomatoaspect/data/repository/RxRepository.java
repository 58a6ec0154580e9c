package com.misaren.tomatoaspect.data.repository;

import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.app.ExceptionUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers the repositories compose onto Api calls: requests run on the io scheduler and
 * results arrive on the main thread.
 */
public class RxRepository {

    /**
     * Turns a wrapper into its data, or into an ApiCodeException when its code is not 200.
     */
    public static <T> ObservableTransformer<ResponseWrapper<T>, T> unWrap() {
        return new ObservableTransformer<ResponseWrapper<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ResponseWrapper<T>> upstream) {
                return upstream.map(new Function<ResponseWrapper<T>, T>() {
                    @Override
                    public T apply(ResponseWrapper<T> wrapper) throws Exception {
                        ExceptionUtils.throwApiCodeException(wrapper);
                        return wrapper.getData();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Passes the wrapper itself on, or an ApiCodeException when its code is not 200.
     */
    public static ObservableTransformer<ResponseWrapper, ResponseWrapper> verify() {
        return new ObservableTransformer<ResponseWrapper, ResponseWrapper>() {
            @Override
            public ObservableSource<ResponseWrapper> apply(Observable<ResponseWrapper> upstream) {
                return upstream.map(new Function<ResponseWrapper, ResponseWrapper>() {
                    @Override
                    public ResponseWrapper apply(ResponseWrapper wrapper) throws Exception {
                        ExceptionUtils.throwApiCodeException(wrapper);
                        return wrapper;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Emits the answer no sooner than millis after subscribing, however fast the request is.
     */
    public static <T> ObservableTransformer<T, T> delayInterval(final long millis) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.zipWith(Observable.timer(millis, TimeUnit.MILLISECONDS), new BiFunction<T, Long, T>() {
                    @Override
                    public T apply(T t, Long aLong) {
                        return t;
                    }
                });
            }
        };
    }
}
