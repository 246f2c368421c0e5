/*
 * Holds one file name, set in the constructor and only read afterwards.
 */
package com.cylaza.yidinguser.events;

public class UpdateAvatarEvent {
    private String fileName;
    public UpdateAvatarEvent(String fileName){
        this.fileName = fileName;
    }
    public String getFileName(){
        return fileName;
    }
}
