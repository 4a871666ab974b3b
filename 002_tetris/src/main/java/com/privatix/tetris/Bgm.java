package com.privatix.tetris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * 767 beats, 4 tracks:
 *   - Melody (BLOCK_NOTE_BLOCK_HARP)     — main tune + BELL doubler
 *   - Harmony (BLOCK_NOTE_BLOCK_GUITAR)
 *   - Bass (BLOCK_NOTE_BLOCK_BASS)
 *   - Rhythm (BASEDRUM every fourth hit / HAT otherwise)
 *
 * Master mode: Bgm.step plays 2 beats per call with a 1.06x pitch shift.
 */
public class Bgm {

    // ====================== 곡 데이터 =====================
    // 음 이름 → Bukkit 음정값
    private static final Map<String, Float> PITCH = new HashMap<>();
    static {
        // 노트 블록 음역 F#3 ~ F#5
        String[] names = {"F#3", "G3", "G#3", "A3", "A#3", "B3", "C4", "C#4", "D4", "D#4", "E4", "F4",
                "F#4", "G4", "G#4", "A4", "A#4", "B4", "C5", "C#5", "D5", "D#5", "E5", "F5", "F#5"};
        // Index i maps to 2^((i-12)/12), so F#3 (i=0) gets 0.5 and F#5 (i=24) gets 2.0. The table
        // therefore spans exactly the pitch range that playSound accepts. A4 (i=15), for example,
        // is 2^(3/12), about 1.189.
        for (int i = 0; i < names.length; i++) {
            // F#4 (i = 12) = 1.0, 반음마다 2^(1/12)배
            PITCH.put(names[i], (float) Math.pow(2.0, (i - 12) / 12.0));
        }
    }

    /**
     * A name missing from PITCH falls back to 1.0 (F#4) instead of failing, so a misspelled note
     * in the data plays as F#4 without any error.
     */
    private static float pitchOf(String name) {
        Float p = PITCH.get(name);
        return p != null ? p : 1.0f;
    }

    // TRACK[beat] = 그 beat에 함께 재생할 소리 목록
    private record Hit(Sound instrument, float pitch, float volume) {}

    /**
     * Each slot is one beat, filled once by the static block below and only read afterwards.
     * Within a beat, hits play in the order they were added: melody, bell, harmony, bass, then
     * drum.
     */
    private static final List<List<Hit>> TRACK = new ArrayList<>();

    /**
     * The loop stops only when size exceeds beats, so the list ends with beats + 1 slots.
     * ensure(767) yields 768 slots, indices 0 to 766 take data, and slot 767 stays empty.
     */
    private static void ensure(int beats) {
        while (TRACK.size() <= beats) TRACK.add(new ArrayList<>());
    }

    // -- main melody (HARP + bell doubler) --
    private static final Object[][] MELODY = {
        {0, 2, "E5"}, {4, 2, "B4"}, {6, 2, "C5"}, {8, 2, "D5"}, {12, 2, "C5"}, {14, 2, "B4"}, {16, 2, "A4"}, {20, 2, "A4"}, {22, 2, "C5"}, {24, 2, "E5"}, {28, 2, "D5"}, {30, 2, "C5"}, {32, 2, "B4"}, {38, 2, "C5"}, {40, 2, "D5"}, {44, 2, "E5"}, {48, 2, "C5"}, {52, 2, "A4"}, {56, 2, "A4"}, {66, 2, "D5"}, {70, 2, "F5"}, {72, 2, "A4"}, {76, 2, "G4"}, {78, 2, "F5"}, {80, 2, "E5"}, {86, 2, "C5"}, {88, 2, "E5"}, {92, 2, "D5"}, {94, 2, "C5"}, {96, 2, "B4"}, {100, 2, "B4"}, {102, 2, "C5"}, {104, 2, "D5"}, {108, 2, "E5"}, {112, 2, "C5"}, {116, 2, "A4"}, {120, 2, "A4"},
        {128, 2, "E5"}, {132, 2, "B4"}, {134, 2, "C5"}, {136, 2, "D5"}, {140, 2, "C5"}, {142, 2, "B4"}, {144, 2, "A4"}, {148, 2, "A4"}, {150, 2, "C5"}, {152, 2, "E5"}, {156, 2, "D5"}, {158, 2, "C5"}, {160, 2, "B4"}, {166, 2, "C5"}, {168, 2, "D5"}, {172, 2, "E5"}, {176, 2, "C5"}, {180, 2, "A4"}, {184, 2, "A4"}, {194, 2, "D5"}, {198, 2, "F5"}, {200, 2, "A4"}, {204, 2, "G4"}, {206, 2, "F5"}, {208, 2, "E5"}, {214, 2, "C5"}, {216, 2, "E5"}, {220, 2, "D5"}, {222, 2, "C5"}, {224, 2, "B4"}, {228, 2, "B4"}, {230, 2, "C5"}, {232, 2, "D5"}, {236, 2, "E5"}, {240, 2, "C5"}, {244, 2, "A4"}, {248, 2, "A4"},
        {256, 8, "E5"}, {264, 8, "C5"}, {272, 8, "D5"}, {280, 8, "B4"}, {288, 8, "C5"}, {296, 8, "A4"}, {304, 8, "G#4"}, {312, 2, "B4"}, {320, 8, "E5"}, {328, 8, "C5"}, {336, 8, "D5"}, {344, 8, "B4"}, {352, 4, "C5"}, {356, 4, "E5"}, {360, 4, "A4"}, {364, 4, "A4"}, {368, 8, "G#4"},
        {384, 2, "E5"}, {388, 2, "B4"}, {390, 2, "C5"}, {392, 2, "D5"}, {396, 2, "C5"}, {398, 2, "B4"}, {400, 2, "A4"}, {404, 2, "A4"}, {406, 2, "C5"}, {408, 2, "E5"}, {412, 2, "D5"}, {414, 2, "C5"}, {416, 2, "B4"}, {422, 2, "C5"}, {424, 2, "D5"}, {428, 2, "E5"}, {432, 2, "C5"}, {436, 2, "A4"}, {440, 2, "A4"}, {450, 2, "D5"}, {454, 2, "F5"}, {456, 2, "A4"}, {460, 2, "G4"}, {462, 2, "F5"}, {464, 2, "E5"}, {470, 2, "C5"}, {472, 2, "E5"}, {476, 2, "D5"}, {478, 2, "C5"}, {480, 2, "B4"}, {484, 2, "B4"}, {486, 2, "C5"}, {488, 2, "D5"}, {492, 2, "E5"}, {496, 2, "C5"}, {500, 2, "A4"}, {504, 2, "A4"},
        {512, 2, "E5"}, {516, 2, "B4"}, {518, 2, "C5"}, {520, 2, "D5"}, {524, 2, "C5"}, {526, 2, "B4"}, {528, 2, "A4"}, {532, 2, "A4"}, {534, 2, "C5"}, {536, 2, "E5"}, {540, 2, "D5"}, {542, 2, "C5"}, {544, 2, "B4"}, {550, 2, "C5"}, {552, 2, "D5"}, {556, 2, "E5"}, {560, 2, "C5"}, {564, 2, "A4"}, {568, 2, "A4"}, {578, 2, "D5"}, {582, 2, "F5"}, {584, 2, "A4"}, {588, 2, "G4"}, {590, 2, "F5"}, {592, 2, "E5"}, {598, 2, "C5"}, {600, 2, "E5"}, {604, 2, "D5"}, {606, 2, "C5"}, {608, 2, "B4"}, {612, 2, "B4"}, {614, 2, "C5"}, {616, 2, "D5"}, {620, 2, "E5"}, {624, 2, "C5"}, {628, 2, "A4"}, {632, 2, "A4"},
        {640, 8, "E5"}, {648, 8, "C5"}, {656, 8, "D5"}, {664, 8, "B4"}, {672, 8, "C5"}, {680, 8, "A4"}, {688, 8, "G#4"}, {696, 2, "B4"}, {704, 8, "E5"}, {712, 8, "C5"}, {720, 8, "D5"}, {728, 8, "B4"}, {736, 4, "C5"}, {740, 4, "E5"}, {744, 4, "A4"}, {748, 4, "A4"}, {752, 8, "G#4"},
    };

    // -- harmony (GUITAR) --
    private static final Object[][] HARMONY = {
        {0, 2, "B3"}, {4, 2, "G#3"}, {6, 2, "A3"}, {8, 2, "B3"}, {10, 1, "E4"}, {11, 1, "D4"}, {12, 2, "A3"}, {14, 2, "G#3"}, {16, 2, "E4"}, {20, 2, "E4"}, {22, 2, "A3"}, {24, 2, "C4"}, {28, 2, "B3"}, {30, 2, "A3"}, {32, 1, "G#3"}, {33, 1, "G#3"}, {34, 1, "E4"}, {36, 1, "G#3"}, {38, 2, "A3"}, {40, 2, "B3"}, {44, 2, "C4"}, {48, 2, "A3"}, {52, 2, "E4"}, {56, 2, "E4"}, {66, 2, "F4"}, {70, 2, "A3"}, {72, 1, "C4"}, {74, 1, "C4"}, {75, 1, "C4"}, {76, 2, "B3"}, {78, 2, "A3"}, {80, 2, "G3"}, {86, 2, "E4"}, {88, 2, "G3"}, {90, 1, "F4"}, {91, 1, "G3"}, {92, 2, "F4"}, {94, 2, "E4"}, {96, 2, "G#3"}, {100, 2, "G#3"}, {102, 2, "A3"}, {104, 2, "B3"}, {106, 1, "G#3"}, {108, 2, "C4"}, {110, 1, "G#3"}, {112, 2, "A3"}, {116, 2, "E4"}, {120, 2, "E4"},
        {128, 2, "B3"}, {132, 2, "G#3"}, {134, 2, "A3"}, {136, 2, "B3"}, {138, 1, "E4"}, {139, 1, "D4"}, {140, 2, "A3"}, {142, 2, "G#3"}, {144, 2, "E4"}, {148, 2, "E4"}, {150, 2, "A3"}, {152, 2, "C4"}, {156, 2, "B3"}, {158, 2, "A3"}, {160, 1, "G#3"}, {161, 1, "G#3"}, {162, 1, "E4"}, {164, 1, "G#3"}, {166, 2, "A3"}, {168, 2, "B3"}, {172, 2, "C4"}, {176, 2, "A3"}, {180, 2, "E4"}, {184, 2, "E4"}, {194, 2, "F4"}, {198, 2, "A3"}, {200, 1, "C4"}, {202, 1, "C4"}, {203, 1, "C4"}, {204, 2, "B3"}, {206, 2, "A3"}, {208, 2, "G3"}, {214, 2, "E4"}, {216, 2, "G3"}, {218, 1, "F4"}, {219, 1, "G3"}, {220, 2, "F4"}, {222, 2, "E4"}, {224, 2, "G#3"}, {228, 2, "G#3"}, {230, 2, "A3"}, {232, 2, "B3"}, {234, 1, "G#3"}, {236, 2, "C4"}, {238, 1, "G#3"}, {240, 2, "A3"}, {244, 2, "E4"}, {248, 2, "E4"},
        {384, 2, "B3"}, {388, 2, "G#3"}, {390, 2, "A3"}, {392, 2, "B3"}, {394, 1, "E4"}, {395, 1, "D4"}, {396, 2, "A3"}, {398, 2, "G#3"}, {400, 2, "E4"}, {404, 2, "E4"}, {406, 2, "A3"}, {408, 2, "C4"}, {412, 2, "B3"}, {414, 2, "A3"}, {416, 1, "G#3"}, {417, 1, "G#3"}, {418, 1, "E4"}, {420, 1, "G#3"}, {422, 2, "A3"}, {424, 2, "B3"}, {428, 2, "C4"}, {432, 2, "A3"}, {436, 2, "E4"}, {440, 2, "E4"}, {450, 2, "F4"}, {454, 2, "A3"}, {456, 1, "C4"}, {458, 1, "C4"}, {459, 1, "C4"}, {460, 2, "B3"}, {462, 2, "A3"}, {464, 2, "G3"}, {470, 2, "E4"}, {472, 2, "G3"}, {474, 1, "F4"}, {475, 1, "G3"}, {476, 2, "F4"}, {478, 2, "E4"}, {480, 2, "G#3"}, {484, 2, "G#3"}, {486, 2, "A3"}, {488, 2, "B3"}, {490, 1, "G#3"}, {492, 2, "C4"}, {494, 1, "G#3"}, {496, 2, "A3"}, {500, 2, "E4"}, {504, 2, "E4"},
        {512, 2, "B3"}, {516, 2, "G#3"}, {518, 2, "A3"}, {520, 2, "B3"}, {522, 1, "E4"}, {523, 1, "D4"}, {524, 2, "A3"}, {526, 2, "G#3"}, {528, 2, "E4"}, {532, 2, "E4"}, {534, 2, "A3"}, {536, 2, "C4"}, {540, 2, "B3"}, {542, 2, "A3"}, {544, 1, "G#3"}, {545, 1, "G#3"}, {546, 1, "E4"}, {548, 1, "G#3"}, {550, 2, "A3"}, {552, 2, "B3"}, {556, 2, "C4"}, {560, 2, "A3"}, {564, 2, "E4"}, {568, 2, "E4"}, {578, 2, "F4"}, {582, 2, "A3"}, {584, 1, "C4"}, {586, 1, "C4"}, {587, 1, "C4"}, {588, 2, "B3"}, {590, 2, "A3"}, {592, 2, "G3"}, {598, 2, "E4"}, {600, 2, "G3"}, {602, 1, "F4"}, {603, 1, "G3"}, {604, 2, "F4"}, {606, 2, "E4"}, {608, 2, "G#3"}, {612, 2, "G#3"}, {614, 2, "A3"}, {616, 2, "B3"}, {618, 1, "G#3"}, {620, 2, "C4"}, {622, 1, "G#3"}, {624, 2, "A3"}, {628, 2, "E4"}, {632, 2, "E4"},
    };

    // -- bass (BASS) --
    private static final Object[][] BASS = {
        {0, 2, "E4"}, {2, 2, "E4"}, {4, 2, "E4"}, {6, 2, "E4"}, {8, 2, "E4"}, {10, 2, "E4"}, {12, 2, "E4"}, {14, 2, "E4"}, {16, 2, "A3"}, {18, 2, "A3"}, {20, 2, "A3"}, {22, 2, "A3"}, {24, 2, "A3"}, {26, 2, "A3"}, {28, 2, "A3"}, {30, 2, "A3"}, {32, 2, "G#3"}, {34, 2, "G#3"}, {36, 2, "G#3"}, {38, 2, "G#3"}, {40, 2, "E4"}, {42, 2, "E4"}, {44, 2, "E4"}, {46, 2, "E4"}, {48, 2, "A3"}, {50, 2, "A3"}, {52, 2, "A3"}, {54, 2, "A3"}, {56, 2, "A3"}, {58, 2, "A3"}, {60, 2, "B3"}, {62, 2, "C4"}, {64, 2, "D4"}, {66, 2, "D4"}, {70, 2, "D4"}, {74, 2, "D4"}, {76, 2, "A3"}, {78, 2, "G3"}, {80, 2, "C4"}, {82, 2, "C4"}, {86, 2, "C4"}, {88, 2, "C4"}, {90, 2, "G3"}, {92, 2, "G3"}, {96, 2, "B3"}, {98, 2, "B3"}, {102, 2, "B3"}, {106, 2, "E4"}, {110, 2, "G#3"}, {112, 2, "A3"}, {114, 2, "A3"}, {116, 2, "A3"}, {118, 2, "A3"}, {120, 4, "A3"},
        {128, 2, "E4"}, {130, 2, "E4"}, {132, 2, "E4"}, {134, 2, "E4"}, {136, 2, "E4"}, {138, 2, "E4"}, {140, 2, "E4"}, {142, 2, "E4"}, {144, 2, "A3"}, {146, 2, "A3"}, {148, 2, "A3"}, {150, 2, "A3"}, {152, 2, "A3"}, {154, 2, "A3"}, {156, 2, "A3"}, {158, 2, "A3"}, {160, 2, "G#3"}, {162, 2, "G#3"}, {164, 2, "G#3"}, {166, 2, "G#3"}, {168, 2, "E4"}, {170, 2, "E4"}, {172, 2, "E4"}, {174, 2, "E4"}, {176, 2, "A3"}, {178, 2, "A3"}, {180, 2, "A3"}, {182, 2, "A3"}, {184, 2, "A3"}, {186, 2, "A3"}, {188, 2, "B3"}, {190, 2, "C4"}, {192, 2, "D4"}, {194, 2, "D4"}, {198, 2, "D4"}, {202, 2, "D4"}, {204, 2, "A3"}, {206, 2, "G3"}, {208, 2, "C4"}, {210, 2, "C4"}, {214, 2, "C4"}, {216, 2, "C4"}, {218, 2, "G3"}, {220, 2, "G3"}, {224, 2, "B3"}, {226, 2, "B3"}, {230, 2, "B3"}, {234, 2, "E4"}, {238, 2, "G#3"}, {240, 2, "A3"}, {242, 2, "A3"}, {244, 2, "A3"}, {246, 2, "A3"}, {248, 4, "A3"},
        {256, 2, "A3"}, {258, 2, "E4"}, {260, 2, "A3"}, {262, 2, "E4"}, {264, 2, "A3"}, {266, 2, "E4"}, {268, 2, "A3"}, {270, 2, "E4"}, {272, 2, "G#3"}, {274, 2, "E4"}, {276, 2, "G#3"}, {278, 2, "E4"}, {280, 2, "G#3"}, {282, 2, "E4"}, {284, 2, "G#3"}, {286, 2, "E4"}, {288, 2, "A3"}, {290, 2, "E4"}, {292, 2, "A3"}, {294, 2, "E4"}, {296, 2, "A3"}, {298, 2, "E4"}, {300, 2, "A3"}, {302, 2, "E4"}, {304, 2, "G#3"}, {306, 2, "E4"}, {308, 2, "G#3"}, {310, 2, "E4"}, {320, 2, "A3"}, {322, 2, "E4"}, {324, 2, "A3"}, {326, 2, "E4"}, {328, 2, "A3"}, {330, 2, "E4"}, {332, 2, "A3"}, {334, 2, "E4"}, {336, 2, "G#3"}, {338, 2, "E4"}, {340, 2, "G#3"}, {342, 2, "E4"}, {344, 2, "G#3"}, {346, 2, "E4"}, {348, 2, "G#3"}, {350, 2, "E4"}, {352, 2, "A3"}, {354, 2, "E4"}, {356, 2, "A3"}, {358, 2, "E4"}, {360, 2, "A3"}, {362, 2, "E4"}, {364, 2, "A3"}, {366, 2, "E4"}, {368, 2, "G#3"}, {370, 2, "E4"}, {372, 2, "G#3"}, {374, 2, "E4"},
        {384, 2, "E4"}, {386, 2, "E4"}, {388, 2, "E4"}, {390, 2, "E4"}, {392, 2, "E4"}, {394, 2, "E4"}, {396, 2, "E4"}, {398, 2, "E4"}, {400, 2, "A3"}, {402, 2, "A3"}, {404, 2, "A3"}, {406, 2, "A3"}, {408, 2, "A3"}, {410, 2, "A3"}, {412, 2, "A3"}, {414, 2, "A3"}, {416, 2, "G#3"}, {418, 2, "G#3"}, {420, 2, "G#3"}, {422, 2, "G#3"}, {424, 2, "E4"}, {426, 2, "E4"}, {428, 2, "E4"}, {430, 2, "E4"}, {432, 2, "A3"}, {434, 2, "A3"}, {436, 2, "A3"}, {438, 2, "A3"}, {440, 2, "A3"}, {442, 2, "A3"}, {444, 2, "B3"}, {446, 2, "C4"}, {448, 2, "D4"}, {450, 2, "D4"}, {454, 2, "D4"}, {458, 2, "D4"}, {460, 2, "A3"}, {462, 2, "G3"}, {464, 2, "C4"}, {466, 2, "C4"}, {470, 2, "C4"}, {472, 2, "C4"}, {474, 2, "G3"}, {476, 2, "G3"}, {480, 2, "B3"}, {482, 2, "B3"}, {486, 2, "B3"}, {490, 2, "E4"}, {494, 2, "G#3"}, {496, 2, "A3"}, {498, 2, "A3"}, {500, 2, "A3"}, {502, 2, "A3"}, {504, 4, "A3"},
        {512, 2, "E4"}, {514, 2, "E4"}, {516, 2, "E4"}, {518, 2, "E4"}, {520, 2, "E4"}, {522, 2, "E4"}, {524, 2, "E4"}, {526, 2, "E4"}, {528, 2, "A3"}, {530, 2, "A3"}, {532, 2, "A3"}, {534, 2, "A3"}, {536, 2, "A3"}, {538, 2, "A3"}, {540, 2, "A3"}, {542, 2, "A3"}, {544, 2, "G#3"}, {546, 2, "G#3"}, {548, 2, "G#3"}, {550, 2, "G#3"}, {552, 2, "E4"}, {554, 2, "E4"}, {556, 2, "E4"}, {558, 2, "E4"}, {560, 2, "A3"}, {562, 2, "A3"}, {564, 2, "A3"}, {566, 2, "A3"}, {568, 2, "A3"}, {570, 2, "A3"}, {572, 2, "B3"}, {574, 2, "C4"}, {576, 2, "D4"}, {578, 2, "D4"}, {582, 2, "D4"}, {586, 2, "D4"}, {588, 2, "A3"}, {590, 2, "G3"}, {592, 2, "C4"}, {594, 2, "C4"}, {598, 2, "C4"}, {600, 2, "C4"}, {602, 2, "G3"}, {604, 2, "G3"}, {608, 2, "B3"}, {610, 2, "B3"}, {614, 2, "B3"}, {618, 2, "E4"}, {622, 2, "G#3"}, {624, 2, "A3"}, {626, 2, "A3"}, {628, 2, "A3"}, {630, 2, "A3"}, {632, 4, "A3"},
        {640, 2, "A3"}, {642, 2, "E4"}, {644, 2, "A3"}, {646, 2, "E4"}, {648, 2, "A3"}, {650, 2, "E4"}, {652, 2, "A3"}, {654, 2, "E4"}, {656, 2, "G#3"}, {658, 2, "E4"}, {660, 2, "G#3"}, {662, 2, "E4"}, {664, 2, "G#3"}, {666, 2, "E4"}, {668, 2, "G#3"}, {670, 2, "E4"}, {672, 2, "A3"}, {674, 2, "E4"}, {676, 2, "A3"}, {678, 2, "E4"}, {680, 2, "A3"}, {682, 2, "E4"}, {684, 2, "A3"}, {686, 2, "E4"}, {688, 2, "G#3"}, {690, 2, "E4"}, {692, 2, "G#3"}, {694, 2, "E4"}, {704, 2, "A3"}, {706, 2, "E4"}, {708, 2, "A3"}, {710, 2, "E4"}, {712, 2, "A3"}, {714, 2, "E4"}, {716, 2, "A3"}, {718, 2, "E4"}, {720, 2, "G#3"}, {722, 2, "E4"}, {724, 2, "G#3"}, {726, 2, "E4"}, {728, 2, "G#3"}, {730, 2, "E4"}, {732, 2, "G#3"}, {734, 2, "E4"}, {736, 2, "A3"}, {738, 2, "E4"}, {740, 2, "A3"}, {742, 2, "E4"}, {744, 2, "A3"}, {746, 2, "E4"}, {748, 2, "A3"}, {750, 2, "E4"}, {752, 2, "G#3"}, {754, 2, "E4"}, {756, 2, "G#3"}, {758, 2, "E4"},
    };

    // -- rhythm (drums) :: BASEDRUM on every fourth hit, HAT otherwise
    private static final int[] RHYTHM = {
        2, 6, 10, 11, 14, 18, 22, 26, 28, 30, 34, 38, 42, 43, 46, 50, 54, 58, 60, 62, 66, 70, 74, 75, 78, 82, 86, 90, 92, 94, 98, 102, 106, 107, 110, 114, 118, 122, 124, 126, 130, 134, 138, 139, 142, 146, 150, 154, 156, 158, 162, 166, 170, 171, 174, 178, 182, 186, 188, 190, 194, 198, 202, 203, 206, 210, 214, 218, 220, 222, 226, 230, 234, 235, 238, 242, 246, 250, 252, 254, 258, 262, 266, 267, 270, 274, 278, 282, 284, 286, 290, 294, 298, 299, 302, 306, 310, 314, 316, 318, 322, 326, 330, 331, 334, 338, 342, 346, 348, 350, 354, 358, 362, 363, 366, 370, 374, 378, 380, 382, 386, 390, 394, 395, 398, 402, 406, 410, 412, 414, 418, 422, 426, 427, 430, 434, 438, 442, 444, 446, 450, 454, 458, 459, 462, 466, 470, 474, 476, 478, 482, 486, 490, 491, 494, 498, 502, 506, 508, 510, 514, 518, 522, 523, 526, 530, 534, 538, 540, 542, 546, 550, 554, 555, 558, 562, 566, 570, 572, 574, 578, 582, 586, 587, 590, 594, 598, 602, 604, 606, 610, 614, 618, 619, 622, 626, 630, 634, 636, 638, 642, 646, 650, 651, 654, 658, 662, 666, 668, 670, 674, 678, 682, 683, 686, 690, 694, 698, 700, 702, 706, 710, 714, 715, 718, 722, 726, 730, 732, 734, 738, 742, 746, 747, 750, 754, 758, 762, 764, 766
    };
    /**
     * Every beat number in the four tables must be below this value or the loader skips it. The
     * highest entry used is RHYTHM's 766.
     */
    private static final int TOTAL_BEATS = 767;

    // ====================== 재생 상태 =====================
    private int beatIndex = 0;
    /**
     * Defaults to on, so step plays as soon as an instance exists.
     */
    private boolean enabled = true;
    /**
     * Read on every step call, so a change takes effect on the next call.
     */
    private boolean masterMode = false;

    static {
        // Static initializers run in textual order. This block must stay below the table
        // declarations, or MELODY and the others would still be null when the loops read them.
        ensure(TOTAL_BEATS);
        // Each row is read as {beat, ..., note name}. The beat is unboxed from Integer and the
        // name is cast to String, so a row with other types throws during class initialization.
        for (Object[] n : MELODY) {
            int b = (int) n[0];
            // An out-of-range beat is dropped silently instead of throwing from the static
            // initializer.
            if (b < 0 || b >= TOTAL_BEATS) continue;
            TRACK.get(b).add(new Hit(Sound.BLOCK_NOTE_BLOCK_HARP, pitchOf((String) n[2]), 1.0f));
            // The bell repeats the same pitch at 0.2 volume under the harp note at 1.0.
            TRACK.get(b).add(new Hit(Sound.BLOCK_NOTE_BLOCK_BELL, pitchOf((String) n[2]), 0.2f));
        }
        // Harmony and bass both play at 0.4, so the melody stays on top.
        for (Object[] n : HARMONY) {
            int b = (int) n[0];
            if (b < 0 || b >= TOTAL_BEATS) continue;
            TRACK.get(b).add(new Hit(Sound.BLOCK_NOTE_BLOCK_GUITAR, pitchOf((String) n[2]), 0.4f));
        }
        for (Object[] n : BASS) {
            int b = (int) n[0];
            if (b < 0 || b >= TOTAL_BEATS) continue;
            TRACK.get(b).add(new Hit(Sound.BLOCK_NOTE_BLOCK_BASS, pitchOf((String) n[2]), 0.4f));
        }
        // Drums have no note name and always play at pitch 1.0.
        for (int i = 0; i < RHYTHM.length; i++) {
            int b = RHYTHM[i];
            if (b < 0 || b >= TOTAL_BEATS) continue;
            // The i % 4 test counts positions in RHYTHM, not beat numbers. RHYTHM[0]=2 and
            // RHYTHM[4]=14 get BASEDRUM, while RHYTHM[1]=6 gets HAT.
            if (i % 4 == 0) TRACK.get(b).add(new Hit(Sound.BLOCK_NOTE_BLOCK_BASEDRUM, 1.0f, 0.3f));
            else TRACK.get(b).add(new Hit(Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 0.12f));
        }
    }

    /**
     * Disabling does not move beatIndex, so re-enabling resumes where playback stopped.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }

    public void setMasterMode(boolean masterMode) { this.masterMode = masterMode; }

    /**
     * Only rewinds the position; enabled and masterMode keep their values.
     */
    public void reset() { beatIndex = 0; }

    /**
     * 호출마다 다음 beat를 재생하고, 곡 끝에 닿으면 처음으로 돌아간다.
     * master mode: 호출당 2 beats + 1.06x 음정.
     */
    public void step(Player player) {
        // Returning here leaves beatIndex unchanged, so a disabled player or a null player does
        // not advance the song.
        if (!enabled || player == null || TRACK.isEmpty()) return;
        // In master mode both beats sound within the same call, so the song runs at twice the rate
        // per call.
        int beats = masterMode ? 2 : 1;
        float pitchShift = masterMode ? 1.06f : 1.0f;
        for (int k = 0; k < beats; k++) {
            for (Hit h : TRACK.get(beatIndex)) {
                // Clamping keeps the shifted pitch within 0.5 to 2.0. F5 is 2^(11/12), about
                // 1.888; times 1.06 that is about 2.001, which is clamped to 2.0.
                float p = Math.max(0.5f, Math.min(2.0f, h.pitch() * pitchShift));
                // The sound is placed at the player's current location and sent to that player
                // only.
                player.playSound(player.getLocation(), h.instrument(), h.volume(), p);
            }
            beatIndex++;
            // The wrap check runs after every beat, not once per call, so the second beat of a
            // master-mode call after the last slot starts again at beat 0. Wrapping uses
            // TRACK.size() (768), so the empty slot 767 is played as one silent beat before the
            // loop restarts.
            if (beatIndex >= TRACK.size()) beatIndex = 0;
        }
    }
}
