/*
 * Declares two file-private bundle argument key constants.
 */
package com.valratec.sattakingresult.fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
