/*
 * Verbs a caller can name; request treats everything except GET as a form POST.
 */
package com.solmelio.gansu.common.network.http.request;

public enum RequestMethod {
    GET, POST, POSTFILE, DOWNLOAD
}
