/*
 * Captures the outcome of a block as a Result holding either a value or the Throwable it threw, so
 * callers can chain steps without try/catch. The static runCatching overloads run a Callable or
 * Runnable and build that Result. The map, flatMap, recover and recoverWith methods pass the
 * untouched case through and turn any Exception thrown by a transform into a new failure. The
 * onSuccess and onFailure methods run side effects and return the same Result for chaining.
 */
package com.base.commonRisk.utils;

import java.util.concurrent.Callable;

public class RunCatching {

    public interface ValueProvider<T> {

        T provide();
    }

    public interface ValueFunction<T, R> {

        R apply(T value) throws Exception;
    }

    public interface ValueConsumer<T> {

        void accept(T value);
    }

    public interface ExceptionConsumer {

        void accept(Throwable error);
    }

    public static class Result<T> {

        /**
         * A null exception is what marks success, so a success may carry a null value, as
         * runCatching(Runnable) produces.
         */
        private final T value;
        private final Throwable exception;


        private Result(T value, Throwable exception) {
            this.value = value;
            this.exception = exception;
        }


        public static <T> Result<T> success(T value) {
            return new Result<>(value, null);
        }


        public static <T> Result<T> failure(Throwable exception) {
            return new Result<>(null, exception);
        }


        public boolean isSuccess() {
            return exception == null;
        }


        public boolean isFailure() {
            return exception != null;
        }


        /**
         * Rethrows the stored failure as a checked Exception; on success returns the value, which
         * may be null.
         */
        public T getOrThrow() throws Exception {
            if (isFailure()) throw (Exception) exception;
            return value;
        }


        public T getOrDefault(T defaultValue) {
            return isSuccess() ? value : defaultValue;
        }

        /**
         * The provider is only called on failure, so a costly default is built lazily.
         */
        public T getOrElse(ValueProvider<? extends T> provider) {
            return isSuccess() ? value : provider.provide();
        }


        public Throwable exceptionOrNull() {
            return exception;
        }


        public Result<T> onSuccess(ValueConsumer<? super T> action) {
            if (isSuccess()) action.accept(value);
            return this;
        }


        public Result<T> onFailure(ExceptionConsumer action) {
            if (isFailure()) action.accept(exception);
            return this;
        }


        /**
         * A failure is re-wrapped under the new type parameter rather than returned as this, since
         * a Result<T> is not a Result<R>.
         */
        public <R> Result<R> map(ValueFunction<? super T, ? extends R> transform) {
            if (isFailure()) return failure(exception);
            try {
                return success(transform.apply(value));
            } catch (Exception e) {
                return failure(e);
            }
        }


        /**
         * Unlike map, the transform returns its own Result, which is passed back as is, so a step
         * that fails without throwing stays a failure.
         */
        public <R> Result<R> flatMap(
                ValueFunction<? super T, Result<R>> transform
        ) {
            if (isFailure()) return failure(exception);
            try {
                return transform.apply(value);
            } catch (Exception e) {
                return failure(e);
            }
        }


        public Result<T> recover(ValueFunction<? super Throwable, ? extends T> transform) {
            if (isSuccess()) return this;
            try {
                return success(transform.apply(exception));
            } catch (Exception e) {
                return failure(e);
            }
        }


        public Result<T> recoverWith(
                ValueFunction<? super Throwable, Result<T>> transform
        ) {
            if (isSuccess()) return this;
            try {
                return transform.apply(exception);
            } catch (Exception e) {
                return failure(e);
            }
        }
    }


    /**
     * Catches Throwable, not just Exception, so Errors thrown by the block also become failures.
     */
    public static <T> Result<T> runCatching(
            Callable<T> block
    ) {
        try {
            T value = block.call();
            return Result.success(value);
        } catch (Throwable e) {
            return Result.failure(e);
        }
    }


    public static Result<Void> runCatching(Runnable block) {
        try {
            block.run();
            return Result.success(null);
        } catch (Throwable e) {
            return Result.failure(e);
        }
    }
}
