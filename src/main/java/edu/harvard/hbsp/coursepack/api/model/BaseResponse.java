package edu.harvard.hbsp.coursepack.api.model;

/**
 * Base Response for all web service responses
 */
public abstract class BaseResponse {
    /**
     * Inherited by every response subclass, so each payload can also carry an error.
     */
    public String error;
}
