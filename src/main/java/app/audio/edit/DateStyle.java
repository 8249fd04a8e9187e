/*
 * Names the date formats a caller may choose between.
 */
package app.audio.edit;

/**
 * Three date styles, the style argument of AppHelpers.formatDate. The constants carry no data.
 */
public enum DateStyle {
    Style1,
    Style2,
    Style3;
}
