/*
 * Copies the whole of one open file stream into another by channel transfer, then closes both
 * channels, even when the transfer fails.
 */
package com.obbetix.log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileCopier {
    public static void copy(FileInputStream input, FileOutputStream output) throws IOException{
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = input.getChannel();
            outputChannel = output.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } finally {
            // Nested finally closes the output channel even when closing the input channel throws.
            try {
                if (inputChannel != null) inputChannel.close();
            } finally {
                if (outputChannel != null) outputChannel.close();
            }
        }
    }
}
