/*
 * Stand-in for the Android-Binding library's Observable (gueei.binding), which no registry serves:
 * it holds one value of the given type for a bound layout to read.
 */
package gueei.binding;

public class Observable<T> {

	private T value;

	public Observable(Class<T> type) {
	}

	public void set(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}
}
