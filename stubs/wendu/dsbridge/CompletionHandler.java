// Stand-in for DSBridge (not served): callback an async JS-bridge method completes with.
package wendu.dsbridge;

/**
 * DSBridge's interface also declares complete() and setProgressData(T), which this one lacks.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
