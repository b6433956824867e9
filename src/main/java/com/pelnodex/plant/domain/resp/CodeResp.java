/*
 * Declares an empty response class with no fields or methods.
 */
package com.pelnodex.plant.domain.resp;

public class CodeResp {
}
