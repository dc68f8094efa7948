/*
 * Empty interface with no members; implementing it adds no methods or behavior to a class.
 */
package com.mg.ui.activities;

public interface LocationMarker {
}
