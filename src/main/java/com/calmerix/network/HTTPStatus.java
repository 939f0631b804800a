/*
 * Named constants for three HTTP status codes: 200, 201 and 404.
 */
package com.calmerix.network;

public class HTTPStatus {
    public static final int OK = 200;
    public static final int NOT_FOUND = 404;
    public static final int CREATED = 201;

}
