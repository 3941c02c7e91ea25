package com.ralvelor.s32ds.ext.rcp.jse.utils;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adapters for java.util.function: bound arguments, negation, and lambdas that may throw.
 */
public final class FuncUtils {
	private static final Logger LOG = Logger.getLogger(FuncUtils.class.getName());

	@FunctionalInterface
	public interface ThrowingConsumer<T> {
		void accept(T t) throws Exception;
	}

	@FunctionalInterface
	public interface ThrowingFunction<T, R> {
		R apply(T t) throws Exception;
	}

	private FuncUtils() {
	}

	/**
	 * @return a consumer that calls the given one with the bound value as its second argument
	 */
	public static <T, U> Consumer<T> bindConsumer(BiConsumer<T, U> consumer, U second) {
		return t -> consumer.accept(t, second);
	}

	public static <T> Predicate<T> not(Predicate<T> predicate) {
		return predicate.negate();
	}

	/**
	 * @return a consumer that logs what the given one throws instead of passing it on
	 */
	public static <T> Consumer<T> loggingConsumer(ThrowingConsumer<T> consumer) {
		return t -> {
			try {
				consumer.accept(t);
			} catch (Exception e) {
				LOG.log(Level.SEVERE, e.getMessage(), e);
			}
		};
	}

	/**
	 * @return a function that logs what the given one throws and then answers the fallback
	 */
	public static <T, R> Function<T, R> loggingFunction(ThrowingFunction<T, R> function, R fallback) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception e) {
				LOG.log(Level.SEVERE, e.getMessage(), e);
				return fallback;
			}
		};
	}
}
