/*
 * Holds the complete Bingo Buddy Terms of Use as fixed strings and lists, with no logic, so any
 * wording change is a source edit. The short `const val` entries are the titles and button label.
 * The `val` lists carry the longer text in display order: the intro paragraphs, the fifteen headed
 * `TermsSection` entries, the all-caps notice and the welcome summary. The only links between
 * these pieces are words repeated in more than one place. When one of them changes, the others
 * have to be updated by hand.
 */
package com.ixverix.bingobuddy.data

/**
 * Bingo Buddy's user-facing Terms of Use text: the welcome summary, the short
 * notice, and the full headed sections.
 */
object TermsOfUse {

    const val TITLE = "Bingo Buddy \u2014 Terms of Use"
    /**
     * This is a plain display string and is never parsed as a date. Section 13 tells users that a
     * "Last Updated" date may be revised when the terms change. This constant is the only such
     * value here, so it has to be edited together with any change to the text.
     */
    const val LAST_UPDATED = "September 26, 2026"
    /**
     * This is the heading for the all-caps `notice` lines. Nothing in this object ties the two
     * together, so any pairing happens wherever they are shown.
     */
    const val NOTICE_TITLE = "IMPORTANT USER NOTICE"
    /**
     * The heading for the `welcome` paragraphs, kept separate from `TITLE`, which names the full
     * Terms document.
     */
    const val WELCOME_TITLE = "Welcome to Bingo Buddy"
    /**
     * A one-line lead-in meant to sit between `WELCOME_TITLE` and the `welcome` paragraphs.
     */
    const val WELCOME_LEAD = "Please read before using Bingo Buddy."
    const val AGREE_LABEL = "I Agree & Continue"

    /**
     * The intro holds two paragraphs that come before the numbered sections. These lists cannot be
     * `const`, so they are ordinary `val`s. Each is built once, when the object is first
     * initialized, and the same read-only list is returned on every access.
     */
    val intro = listOf(
        "These Terms of Use (\u201CTerms\u201D) govern your access to and use of the Bingo Buddy application (\u201CBingo Buddy,\u201D the \u201CApp,\u201D \u201Cwe,\u201D \u201Cus,\u201D or \u201Cour\u201D). By downloading, accessing, or using Bingo Buddy, you acknowledge that you have read, understood, and agree to these Terms.",
        "If you do not agree to these Terms, do not use Bingo Buddy."
    )

    /**
     * Section numbers are typed into each heading and are not derived from list position.
     * Inserting, removing or reordering an entry means renumbering the headings by hand. Each
     * `body` string is one paragraph. The "- " and "1. " prefixes in sections 3 and 11 are literal
     * text, so those items read as lists only because of the prefixes. The numbering inside
     * section 11 restarts at 1 and has no connection to the heading numbers. Sections 14 and 15
     * each have a one-element body. Section 1 uses a literal em dash where other entries use
     * escapes; both produce the same character.
     */
    val sections = listOf(

        TermsSection(
            heading = "1. Entertainment and Assistance Purposes Only",
            body = listOf(
                "Bingo Buddy is provided solely as an entertainment and convenience tool intended to assist users while playing bingo.",
                "Bingo Buddy is not an official bingo caller, bingo card verifier, gaming authority, gambling service, or guarantee of a winning bingo.",
                "The App is intended to supplement—not replace—the user's own attention, judgment, card monitoring, and verification."
            )
        ),

        TermsSection(
            heading = "2. User Is Responsible for Verifying Bingos",
            body = listOf(
                "You are solely responsible for monitoring your bingo cards, listening to or verifying called numbers, determining whether your card satisfies the applicable winning pattern, and announcing or claiming a bingo within any time limits established by the bingo operator or venue.",
                "Never rely solely on Bingo Buddy to determine whether you have a winning bingo.",
                "A bingo displayed, detected, suggested, or not detected by Bingo Buddy should always be independently verified by the user and, when applicable, by the bingo operator or venue."
            )
        ),

        TermsSection(
            heading = "3. No Guarantee of Bingo Detection",
            body = listOf(
                "Bingo Buddy does not guarantee that it will detect or identify every winning bingo.",
                "The App may:",
                "- Fail to recognize a called number;",
                "- Incorrectly recognize a number;",
                "- Miss a winning bingo;",
                "- Indicate a bingo when no valid bingo exists;",
                "- Incorrectly track a card or winning pattern;",
                "- Experience delays in recognizing, processing, or displaying information;",
                "- Lose or fail to save information;",
                "- Experience camera, microphone, network, device, software, or other technical errors; or",
                "- Stop functioning temporarily or permanently.",
                "You acknowledge and accept these risks when using Bingo Buddy."
            )
        ),

        TermsSection(
            heading = "4. Missed Bingos, Prizes, and Winnings",
            body = listOf(
                "To the fullest extent permitted by applicable law, Bingo Buddy and its owners, developers, operators, affiliates, contractors, and service providers shall not be liable for any missed bingo, late bingo, incorrectly identified bingo, failure to identify a bingo, rejected bingo, missed opportunity to claim a prize, lost prize, lost winnings, entry fee, gaming loss, or other financial loss resulting from or relating to use of the App.",
                "This applies whether the issue results from user error, software error, incorrect data, number-recognition error, camera or microphone performance, internet connectivity, device malfunction, delayed processing, service interruption, or any other cause.",
                "The user remains solely responsible for recognizing, verifying, and claiming a bingo."
            )
        ),

        TermsSection(
            heading = "5. Automated, Camera, Audio, and Recognition Features",
            body = listOf(
                "Bingo Buddy may use automated technologies to assist with recognizing bingo cards, numbers, calls, patterns, or other information.",
                "Automated recognition technology is not perfect.",
                "Factors including lighting, camera angle, image quality, background noise, pronunciation, accents, internet connectivity, device performance, card design, printed numbers, obstructions, or other conditions may affect accuracy.",
                "You should independently confirm all information generated or recognized by the App."
            )
        ),

        TermsSection(
            heading = "6. Official Game Rules Control",
            body = listOf(
                "Bingo Buddy does not establish the rules of any bingo game.",
                "The rules, decisions, equipment, numbers, cards, patterns, and determinations of the bingo operator, venue, organization, casino, cruise line, charitable organization, or other entity conducting the bingo game control.",
                "If information displayed by Bingo Buddy conflicts with the official game information or a decision made by the bingo operator, the official game's information and rules control."
            )
        ),

        TermsSection(
            heading = "7. No Affiliation with Bingo Operators",
            body = listOf(
                "Unless expressly stated otherwise, Bingo Buddy is an independent application and is not sponsored, endorsed, authorized by, or affiliated with any casino, bingo hall, cruise line, charitable organization, gaming operator, or other bingo provider.",
                "Use of Bingo Buddy does not create any obligation for a bingo operator to accept information generated by the App."
            )
        ),

        TermsSection(
            heading = "8. Compliance with Venue Rules and Applicable Law",
            body = listOf(
                "You are responsible for determining whether use of Bingo Buddy or electronic devices is permitted during a particular bingo game.",
                "Some venues or jurisdictions may prohibit or restrict the use of phones, electronic bingo aids, automated card tracking, cameras, microphones, or similar technology.",
                "You agree not to use Bingo Buddy where its use is prohibited.",
                "Bingo Buddy does not authorize participation in bingo or gambling where doing so would violate applicable law."
            )
        ),

        TermsSection(
            heading = "9. App Provided \u201CAs Is\u201D",
            body = listOf(
                "Bingo Buddy is provided on an \u201CAS IS\u201D and \u201CAS AVAILABLE\u201D basis.",
                "To the fullest extent permitted by applicable law, we disclaim all warranties, express or implied, including warranties concerning accuracy, reliability, availability, merchantability, fitness for a particular purpose, and non-infringement.",
                "We do not warrant that Bingo Buddy will operate continuously, without interruption, without errors, or on every device."
            )
        ),

        TermsSection(
            heading = "10. Limitation of Liability",
            body = listOf(
                "To the fullest extent permitted by applicable law, Bingo Buddy and its owners, developers, affiliates, contractors, licensors, and service providers shall not be liable for any indirect, incidental, special, consequential, exemplary, or punitive damages arising from or relating to use of or inability to use Bingo Buddy.",
                "This includes, without limitation, loss of prizes, winnings, money, data, opportunities, profits, or other benefits.",
                "Nothing in these Terms excludes or limits liability that cannot legally be excluded or limited under applicable law."
            )
        ),

        TermsSection(
            heading = "11. User Responsibility",
            body = listOf(
                "By using Bingo Buddy, you acknowledge that:",
                "1. Bingo Buddy is an assistance tool only;",
                "2. Software and automated recognition systems can make mistakes;",
                "3. Bingo Buddy may fail to detect a winning bingo;",
                "4. You are responsible for monitoring and verifying your own cards;",
                "5. You are responsible for announcing and claiming your own bingo;",
                "6. The official bingo operator makes the final determination regarding winning cards and prizes; and",
                "7. You assume the risks associated with relying upon information provided by the App."
            )
        ),

        TermsSection(
            heading = "12. Changes and Availability",
            body = listOf(
                "We may modify, update, suspend, discontinue, add, or remove features of Bingo Buddy at any time.",
                "Updates to the App may change how certain features operate.",
                "We do not guarantee continued availability of any particular feature or service."
            )
        ),

        TermsSection(
            heading = "13. Changes to These Terms",
            body = listOf(
                "We may update these Terms from time to time.",
                "When material changes are made, the \u201CLast Updated\u201D date may be revised and additional notice may be provided when appropriate.",
                "Continued use of Bingo Buddy after revised Terms become effective constitutes acceptance of the revised Terms to the extent permitted by applicable law."
            )
        ),

        TermsSection(
            heading = "14. Severability",
            body = listOf(
                "If any provision of these Terms is determined to be invalid or unenforceable, that provision shall be enforced to the maximum extent permitted by law, and the remaining provisions shall remain in effect."
            )
        ),

        TermsSection(
            heading = "15. Entire Agreement",
            body = listOf(
                "These Terms constitute the agreement between you and Bingo Buddy regarding the matters addressed herein and supersede prior statements or understandings concerning your use of the App, except where additional terms or policies expressly apply."
            )
        )
    )

    /** The short, hard-to-miss notice. */
    val notice = listOf(
        "BINGO BUDDY IS AN ASSISTANCE TOOL ONLY.",
        "DO NOT RELY SOLELY ON THE APP TO DETERMINE WHETHER YOU HAVE A BINGO.",
        "ALWAYS WATCH YOUR OWN CARD, VERIFY CALLED NUMBERS, VERIFY THE WINNING PATTERN, AND CALL BINGO YOURSELF.",
        "BINGO BUDDY CANNOT GUARANTEE THAT EVERY WINNING BINGO WILL BE DETECTED AND, TO THE FULLEST EXTENT PERMITTED BY LAW, IS NOT RESPONSIBLE FOR MISSED BINGOS, MISSED CLAIMS, LOST PRIZES, OR LOST WINNINGS."
    )

    val welcome = listOf(
        "Bingo Buddy is an entertainment and assistance tool only. It is not an official bingo caller or card verifier, and it cannot guarantee that every winning bingo will be detected.",
        "Always monitor your own cards, verify called numbers and winning patterns, and call BINGO yourself.",
        "Bingo Buddy may make mistakes, miss numbers, incorrectly recognize numbers or patterns, experience delays, or fail to identify a winning bingo.",
        "To the fullest extent permitted by law, Bingo Buddy and its developers are not responsible for missed bingos, missed claims, lost prizes, lost winnings, or other losses resulting from use of or reliance on the app.",
        "By tapping \u201CI Agree & Continue,\u201D you acknowledge these limitations and agree to the Bingo Buddy Terms of Use, which are available at any time under Settings \u2192 Terms of Use."
    )
}
