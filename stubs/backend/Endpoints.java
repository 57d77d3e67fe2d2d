// Part of the stand-in for the SDK's back-end service (see BackendServer).
package backend;

/** One group of endpoints of the stand-in, registered in BackendServer. */
public interface Endpoints {

    /**
     * Answers the call and returns true, or returns false when the call is not one of this group's.
     * A thrown ObjectEndpoints.Failure is answered by the server as that error.
     */
    boolean handle(Exchange call, BackendServer server) throws Exception;
}
