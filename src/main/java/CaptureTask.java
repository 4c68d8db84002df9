final class CaptureTask
    implements Runnable
{
    CaptureTask(CameraForm form)
    {
        owner = form;
    }

    public final void run()
    {
        owner.takeSnapshot();
    }

    private final CameraForm owner;
}
