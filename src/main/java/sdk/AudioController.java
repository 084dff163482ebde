/*
 * Declares volume, mute, balance, speaker, microphone and earphone queries and controls.
 * VolumeCallback is registered through addVolumeCallback and removeVolumeCallback, and is also
 * passed per call to setMuteAsync.
 */
package sdk;

public interface AudioController {

    /**
     * onVolumeChanged carries no values, so a listener has to read getVolume or isMute for the new
     * state.
     */
    public interface VolumeCallback {
        void onVolumeChanged();
    }

    int adjustVolume(int delta);

    boolean isMute();

    void increaseVolume();

    void addVolumeCallback(VolumeCallback volumeCallback);

    void removeVolumeCallback(VolumeCallback volumeCallback);

    void decreaseVolume();

    boolean isSpeakerEnabled();

    int getVolume();

    boolean isEarphoneConnected();

    void setMuteAsync(boolean mute, VolumeCallback volumeCallback);

    void setMute(boolean mute);

    boolean isMicEnabled();

    void setVolume(int volume);

    boolean isAutoVolume();

    int getBalance();

    void setSpeakerEnabled(boolean enabled);

    int getMaxVolume();

    void setBalance(int balance);
}
