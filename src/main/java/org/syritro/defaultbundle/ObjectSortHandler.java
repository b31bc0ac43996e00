/*
 * Class with no fields or methods.
 */
package org.syritro.defaultbundle;

public class ObjectSortHandler{
}
