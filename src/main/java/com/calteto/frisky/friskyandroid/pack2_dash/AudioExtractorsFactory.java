/*
 * Supplies ExoPlayer with container extractors for AC-3, Ogg, WAV, MP3, ADTS, MPEG-PS, MPEG-TS and
 * Matroska, so a player built with this factory can open audio in any of these formats.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer2.extractor.ts.PsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;

public class AudioExtractorsFactory implements ExtractorsFactory {

    @Override
    public Extractor[] createExtractors() {
        // Add extractors for all supported audio formats.

        return new Extractor[]{
                new Ac3Extractor(),
                new OggExtractor(),
                new WavExtractor(),
                new Mp3Extractor(),
                new AdtsExtractor(),
                new PsExtractor(),
                new TsExtractor(),
                new MatroskaExtractor()
        };
    }
}
