package vn.com.mimenix.projectbase.model;

import java.io.Serializable;

/**
 * Base of the data objects.
 */
public class VegaObject implements Serializable {
}
