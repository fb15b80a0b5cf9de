/*
 * An empty class with no fields or methods; it holds no filter state.
 */
package com.symetix.main.navitech.activities.filters;

public class NewsFilter
{
}
