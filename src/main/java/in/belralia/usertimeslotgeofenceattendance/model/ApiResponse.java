/*
 * Wraps the state of a request in one object with final fields. Because the constructor is
 * private, it can only be built through the four static factories.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods.Status;

import java.io.Serializable;

public class ApiResponse implements Serializable {

    public final Status status;
    public final String message;
    public final Object data;
    public final Throwable error;

    private ApiResponse(Status status, String message, Object data, Throwable error) {
        this.status = status;
        this.message = message;
        this.data = data;
        this.error = error;
    }
    /**
     * Each factory fills only the fields its status needs: success carries data, error carries the
     * message, and retry carries the throwable. The other fields stay null, and message falls back
     * to the empty string.
     */
    public static ApiResponse loading()
    {
        return new ApiResponse(Status.LOADING, "", null, null);
    }

    public static ApiResponse success(Object data) {
        return new ApiResponse(Status.SUCCESS, "", data, null);
    }

    public static ApiResponse error( String msg) {
        return new ApiResponse(Status.ERROR, msg, null, null);
    }
    public static ApiResponse retry(Throwable throwable) {
        return new ApiResponse(Status.RETRY, "", null, throwable);
    }
}
