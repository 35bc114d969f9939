/*
 * Plain checked exception, with a no-argument form and a form that carries a detail message.
 */
package com.calvezo.app.service.filedownloader;

public class DownloadException extends Exception
{
    private static final long serialVersionUID = -6658652381482777312L;

    public DownloadException()
    {
    }

    public DownloadException(String detailMessage)
    {
        super(detailMessage);
    }
}
