// Stand-in for the asset-pack library's failure of a call to the store's service.
package common;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
