/*
 * An empty model class with no fields or behaviour of its own.
 */
package com.ut.client.model;

public class CategoryItem {
}
