/**
 * Runnable that passes its stored CameraForm to CameraForm.takeSnapshot when run.
 */
final class CaptureTask
    implements Runnable
{
    CaptureTask(CameraForm form)
    {
        owner = form;
    }

    public final void run()
    {
        CameraForm.takeSnapshot(owner);
    }

    private final CameraForm owner;
}
