/* Replacement for the maker's base library com.core (not served): own code with only the members that the app calls. */
package com.core.app.base;

import java.io.Serializable;

public class BaseJson implements Serializable {
}
