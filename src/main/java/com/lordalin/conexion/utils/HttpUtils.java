/*
 * Turns an HTTP status code into a short English description through a single switch over fixed
 * codes. Codes with no case, such as 306 or 418, fall to a bracketed form that shows the number
 * itself, so the method never returns null. It keeps no state, so it can be called from any
 * thread.
 */
package com.lordalin.conexion.utils;

public class HttpUtils {
	/**
	 * Return the status text for the provided status
	 *
	 * @param statusCode a status code
	 * @return the description associated for the provided status
	 */
	public static String getHttpStatusDescription(int statusCode) {
		String description;
		// Case labels are unique, so their order (102 after 206, 303 after 305) does not affect
		// which text is picked. A new code can be added anywhere in the switch.
		switch(statusCode) {
			case 100:
				description = "Continue";
				break;
			case 101:
				description = "Switching protocols";
				break;
			case 200:
				description = "OK";
				break;
			case 201:
				description = "Created";
				break;
			case 202:
				description = "Accepted";
				break;
			case 204:
				description = "No content";
				break;
			case 203:
				description = "Non authoritive information";
				break;
			case 205:
				description = "Reset content";
				break;
			case 206:
				description = "Partial content";
				break;
			case 102:
				description = "Procecssing";
				break;
			case 207:
				description = "Multi status";
				break;
			case 300:
				description = "Multiple choices";
				break;
			case 301:
				description = "Moved permanently";
				break;
			case 302:
				description = "Moved temporarily";
				break;
			case 304:
				description = "Not modified";
				break;
			case 305:
				description = "Use proxy";
				break;
			case 303:
				description = "See other";
				break;
			case 307:
				description = "Temporary redirect";
				break;
			case 400:
				description = "Bad Request";
				break;
			case 401:
				description = "Unauthorized";
				break;
			case 402:
				description = "Payment required";
				break;
			case 403:
				description = "Forbidden";
				break;
			case 404:
				description = "Not found";
				break;
			case 405:
				description = "Method not allowed";
				break;
			case 406:
				description = "Not acceptable";
				break;
			case 407:
				description = "Proxy authentication required";
				break;
			case 408:
				description = "Request timeout";
				break;
			case 409:
				description = "Conflict";
				break;
			case 410:
				description = "Gone";
				break;
			case 411:
				description = "Length required";
				break;
			case 412:
				description = "Precondition failed";
				break;
			case 413:
				description = "Request too long";
				break;
			case 414:
				description = "Request URI too long";
				break;
			case 415:
				description = "Unsupported media type";
				break;
			case 416:
				description = "Requested range not satisfiable";
				break;
			case 417:
				description = "Expectation failed";
				break;
			case 419:
				description = "Insufficient space on resource";
				break;
			case 420:
				description = "Method failure";
				break;
			case 422:
				description = "Unprocessable entity";
				break;
			case 423:
				description = "Locked";
				break;
			case 424:
				description = "Failed dependency";
				break;
			case 500:
				description = "Internal server error";
				break;
			case 501:
				description = "Not implemented";
				break;
			case 502:
				description = "Bad Gateway";
				break;
			case 503:
				description = "Service unavailable";
				break;
			case 504:
				description = "Gateway timeout";
				break;
			case 505:
				description = "HTTP version not supported";
				break;
			case 507:
				description = "Insufficient storage";
				break;
			// Example: 418 has no case here, so the result is "[status code: 418]".
			default:
				description = "[status code: " + statusCode + "]";
		}
	
		// description is set on every path because default covers all values without a case.
		return description;
	}
	

}
