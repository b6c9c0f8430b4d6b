/*
 * Wraps a WebLocationController as a LocationPoster.LocationObserver and keeps it in a
 * package-visible field.
 */
package com.daltato.service;

import com.daltato.activity.LocationPoster;

class LocalizerCallbackAdapter
    implements LocationPoster.LocationObserver
{
    final WebLocationController service;

    LocalizerCallbackAdapter( WebLocationController service )
    {
        this.service = service;
    }
}
